package de.calnora.chess;

import de.calnora.chess.engine.PositionEvaluator;
import de.calnora.chess.engine.PositionEvaluatorSettings;
import de.calnora.chess.engine.model.Game;
import de.calnora.chess.engine.model.MoveNode;
import de.calnora.chess.engine.model.MovePath;
import de.calnora.chess.engine.model.PositionEvaluatorResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

public class EngineUCI {

    private Game game;
    /** The search whose answer is still to be sent; null once it is sent or the game is replaced. */
    private Future<PositionEvaluatorResult> unanswered;
    /** Held while the game or the search still to be answered changes, so one thread at a time does it. */
    private final Lock lock = new ReentrantLock();

    /**
     * Reads commands until end of input or "quit". The two-thread pool lets the fast and the deep
     * search run side by side.
     */
    public void run() throws IOException {
        InputStreamReader streamReader = new InputStreamReader(System.in);
        BufferedReader bufferedReader = new BufferedReader(streamReader);
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        game = new Game();
        PositionEvaluator evaluatorFast = new PositionEvaluator();
        PositionEvaluatorSettings settingsFast = new PositionEvaluatorSettings(2, 8);
        PositionEvaluator evaluatorDeep = new PositionEvaluator();
        PositionEvaluatorSettings settingsDeep = new PositionEvaluatorSettings(4, 14).setVariance(5);
        Future<PositionEvaluatorResult> futureFast = null;

        System.out.println("welcome to corvid's uci chess engine");
        String line;
        do {
            line = bufferedReader.readLine();
            if (line != null) {
                if (line.equals("uci")) {
                    sendIdName();
                    sendIdAuthor();
                    sendUCIOk();
                } else if (line.equals("isready")) {
                    sendReadyOk();
                } else if (line.equals("ucinewgame")) {
                    lock.lock();
                    unanswered = null;
                    game = new Game();
                    lock.unlock();
                } else if (line.startsWith("position")) {
                    lock.lock();
                    unanswered = null;
                    String[] lineParts = line.split(" ");
                    // Expects at least one token after "position"; with none, this index is out of
                    // bounds.
                    if (lineParts[1].equals("startpos")) {
                        game = new Game();
                    } else if (lineParts[1].equals("fen")) {
                        // Skips "fen " (+4) and stops before the space ahead of "moves". When
                        // there is no "moves", indexOf gives -1, so -1 - 1 = -2 is negative and
                        // the FEN runs to the end of the line.
                        String fen = line.substring(line.indexOf("fen") + 4, line.indexOf("moves") - 1 >= 0 ? line.indexOf("moves") - 1 : line.length());
                        game = Game.fen(fen);
                    }
                    if (line.contains("moves")) {
                        // +6 skips "moves " so only the move list is passed on.
                        line = line.substring(line.indexOf("moves") + 6);
                        game.play(line);
                    }
                    lock.unlock();
                } else if (line.startsWith("go")) {
                    // Each search gets its own copy of the game, so later "position" commands can
                    // replace the game while a search runs. The deep result is sent as soon as it
                    // is done, without a "stop"; the fast result is sent on "stop" if the deep one
                    // is not sent yet. Only the first answer for this search is sent.
                    lock.lock();
                    futureFast = CompletableFuture.supplyAsync(new EvalSupplier(game.copy(), evaluatorFast, settingsFast), executorService);
                    Future<PositionEvaluatorResult> search = unanswered = futureFast;
                    CompletableFuture.supplyAsync(new EvalSupplier(game.copy(), evaluatorDeep, settingsDeep), executorService)
                            .thenAccept(result -> play(search, settingsDeep, result));
                    lock.unlock();
                } else if (line.startsWith("stop") && futureFast != null) {
                    try {
                        // Blocks the input loop until the fast search has finished.
                        PositionEvaluatorResult fastResult = futureFast.get();
                        play(futureFast, settingsFast, fastResult);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        } while (line != null && !line.equals("quit"));
        // The pool's threads end once a search still running is done, so the process can exit.
        executorService.shutdown();
    }

    private void play(Future<PositionEvaluatorResult> search, PositionEvaluatorSettings settings, PositionEvaluatorResult result) {
        lock.lock();
        try {
            // Only the search still to be answered is played: it was made on the current game.
            if (search == unanswered) {
                unanswered = null;
                // Applies the chosen move to the current game, not to the copy that was searched.
                MovePath movePath = game.play(result, settings.variance);
                sendMove(result, movePath);
            }
        } finally {
            lock.unlock();
        }
    }

    private void sendIdName() {
        System.out.println("id name corvid 0.1");
    }

    private void sendIdAuthor() {
        System.out.println("id author Jane Sample");
    }

    private void sendUCIOk() {
        System.out.println("uciok");
    }

    private void sendReadyOk() {
        System.out.println("readyok");
    }

    private void sendMove(PositionEvaluatorResult result, MovePath movePath) {
        MoveNode head = movePath.head();
        // The reported score is the min-max value at the first node of the principal variation.
        Integer cp = head.getPositionNode().getMinMaxValue();
        System.out.println("info score " + cp + " time " + result.took() + " pv " + movePath.toString());
        System.out.println("bestmove " + head.getMove().toString());
    }

    public static void main(String[] args) throws Exception {
        new EngineUCI().run();
    }

    public static class EvalSupplier implements Supplier<PositionEvaluatorResult> {

        private Game game;
        private PositionEvaluator evaluator;
        private PositionEvaluatorSettings settings;

        public EvalSupplier(Game game, PositionEvaluator evaluator, PositionEvaluatorSettings settings) {
            this.game = game;
            this.evaluator = evaluator;
            this.settings = settings;
        }

        @Override
        public PositionEvaluatorResult get() {
            // The position's hash history is passed along with the position.
            return evaluator.evaluate(game.getPosition(), settings, game.getPositionHashList());
        }

    }

}
