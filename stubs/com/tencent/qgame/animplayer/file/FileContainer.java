// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): a video read from a file.
package com.tencent.qgame.animplayer.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class FileContainer implements IFileContainer {
    private final File file;

    public FileContainer(File file) throws FileNotFoundException {
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(file.getAbsolutePath() + " is not a readable file");
        }
        this.file = file;
    }

    @Override
    public byte[] readBytes() throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
