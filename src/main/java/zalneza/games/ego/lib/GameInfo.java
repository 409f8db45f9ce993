/*
 * Holds a game record's header data in public fields. Name, comment, source and note start as
 * empty strings, the other strings as null, and the numbers as zero.
 */
package zalneza.games.ego.lib;

import java.util.HashMap;
import java.util.Map;

public class GameInfo {

    public String name = "";
    public String event;
    public String place;
    public String date;
    public String black;
    public String white;
    public String copyright;
    public String rules;
    public String comment = "";
    public String source = "";
    public String note = "";

    public int handicap;
    public int size;
    public double komi;
    public GameResult result;

    private final Map<String, String> properties = new HashMap<>();
}
