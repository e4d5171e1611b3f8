package com.eltavik.dailyscreen.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renameAnswersOneWhenTheNameIsFree() throws Exception {
        File video = folder.newFile("a.mp4");
        assertEquals(1, FileUtil.reNameFile(video.getPath(), "b"));
        assertFalse(video.exists());
        assertTrue(new File(folder.getRoot(), "b.mp4").exists());
    }

    @Test
    public void renameAnswersMinusOneAndKeepsBothFilesWhenTheNameIsTaken() throws Exception {
        File video = folder.newFile("a.mp4");
        File other = folder.newFile("b.mp4");
        assertEquals(-1, FileUtil.reNameFile(video.getPath(), "b"));
        assertTrue(video.exists());
        assertTrue(other.exists());
    }

    @Test
    public void renameAnswersZeroWhenTheFileIsGone() {
        assertEquals(0, FileUtil.reNameFile(new File(folder.getRoot(), "gone.mp4").getPath(), "b"));
    }
}
