package zalneza.games.ego.lib;

/**
 * The winner is 'B' or 'W'. A negative score means the margin is not known (a win by
 * resignation, for example); SGF writes it as RE[B+] or RE[W+].
 */
public final class GameResult {

    public final char winner;
    public final double score;

    public GameResult(final char winner, final double score) {
        this.winner = winner;
        this.score = score;
    }
}
