import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ranking (title entry 2, state 9) shows the five best scores of the RMS
 * store "baiChi999", kept across starts; and the high-score insert it rests on (writeHs).
 */
public class RankingTest
{
    @BeforeClass
    public static void start()
    {
        Emu.start();
        Emu.waitState(10);
    }

    /** Each case begins with no scores, in the store or in the table. */
    @Before
    public void noScores() throws Exception
    {
        try
        {
            RecordStore.deleteRecordStore("baiChi999");
        }
        catch(RecordStoreNotFoundException e)
        {
        }
        Emu.set("topScores", new int[5]);
    }

    private static int records() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("baiChi999", true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    /** Enters the score as the game does at the end of a game. */
    private static void enter(int score)
    {
        Emu.set("score", Integer.valueOf(score));
        Emu.call("writeHs");
    }

    @Test
    public void rankingShowsTheFiveBestScoresAfterAStart()
    {
        // six games, the best the last: 100 leaves the table when 600 enters
        int[] games = {300, 100, 500, 200, 400, 600};
        for(int i = 0; i < games.length; i++)
            enter(games[i]);
        Emu.restart();
        Emu.waitState(10);
        Emu.press(-7);
        Emu.waitState(1);
        Emu.press(53); // the menu, at entry 0
        Emu.press(-4);
        Emu.press(-4); // entry 2
        Emu.press(53);
        Emu.waitState(9);
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, (int[]) Emu.get("topScores"));
        Emu.press(-7);
        Emu.waitState(1);
    }

    @Test
    public void aScoreGoesAboveTheFirstEntryItBeatsAndPushesOutTheFifth() throws Exception
    {
        int[] games = {500, 400, 300, 200, 100};
        for(int i = 0; i < games.length; i++)
            enter(games[i]);
        enter(300); // beats 200 only: it goes below the equal 300
        assertArrayEquals(new int[] {500, 400, 300, 300, 200}, (int[]) Emu.get("topScores"));
        assertEquals(6, records());
    }

    @Test
    public void aScoreThatBeatsNoEntryDoesNotEnter() throws Exception
    {
        int[] games = {500, 400, 300, 200, 100};
        for(int i = 0; i < games.length; i++)
            enter(games[i]);
        enter(100); // ties the fifth
        assertArrayEquals(new int[] {500, 400, 300, 200, 100}, (int[]) Emu.get("topScores"));
        assertEquals(5, records());
    }
}
