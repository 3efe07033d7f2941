/*
 * Checks move generation against known perft leaf counts for five test positions. It walks the
 * move tree by playing each move forward and taking it back on one Position with one MoveExecutor.
 */
package de.calnora.chess.common;

import de.calnora.chess.model.Position;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PositionUtilTest {

    @ParameterizedTest
    @CsvSource({
            "'rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1', 4, 197281",
            "'r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1', 3, 97862",
            "'8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1', 4, 43238",
            "'r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1', 3, 9467",
            "'rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8', 3, 62379"
    })
    void movesMatchPerftCounts(String fen, int depth, long leaves) {
        Position position = new Position(fen);
        long hash = position.longHashCode();
        assertEquals(leaves, perft(position, new MoveExecutor(), depth));
        // Equal hashes before and after the search show that every backward call undid its forward
        // call.
        assertEquals(hash, position.longHashCode());
    }

    private static long perft(Position position, MoveExecutor moveExecutor, int depth) {
        List<Move> moves = PositionUtil.list(position);
        // At depth 1 the size of the move list is the leaf count, which saves a forward and
        // backward step per leaf.
        if (depth == 1) {
            return moves.size();
        }
        long leaves = 0;
        for (Move move : moves) {
            // Moves change the one Position in place, so each forward must be undone before the
            // next sibling move is tried.
            moveExecutor.forward(position, move);
            leaves += perft(position, moveExecutor, depth - 1);
            moveExecutor.backward(position, move);
        }
        return leaves;
    }
}
