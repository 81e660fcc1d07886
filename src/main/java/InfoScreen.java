import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏信息类. Keeps the progress reached in its own RMS store beside the high scores: the level
 * and the craft chosen on the select screen, on which the stage's art paths depend.
 */
public final class InfoScreen
{
    private GameCanvas canvas;

    public InfoScreen(GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    // 保存进度: record 1 holds the level and the craft.
    public void saveProgress()
    {
        RecordStore recordstore = null;
        try
        {
            byte record[] = {(byte) canvas.level, (byte) canvas.selectedCraft};
            recordstore = RecordStore.openRecordStore("baiChi999save", true);
            if (recordstore.getNumRecords() == 0)
            {
                recordstore.addRecord(record, 0, record.length);
            }
            else
            {
                recordstore.setRecord(1, record, 0, record.length);
            }
        }
        catch (RecordStoreException _ex) { }
        finally
        {
            close(recordstore);
        }
    }

    // 读取进度: level stays 1 where nothing is stored.
    public void restoreProgress()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("baiChi999save", false);
            byte record[] = recordstore.getRecord(1);
            canvas.level = record[0];
            canvas.selectedCraft = record[1];
        }
        catch (RecordStoreException _ex) { }
        finally
        {
            close(recordstore);
        }
    }

    private static void close(RecordStore recordstore)
    {
        if (recordstore != null)
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch (RecordStoreException _ex) { }
        }
    }
}
