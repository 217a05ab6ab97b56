package vn.welvorio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import vn.welvorio.lvtd.App;

/** The host's part: puts the stand-in dictionary files (stubs/data) on the memory card where the app's Library looks. */
public final class Data {
    public static final String[] FILES = {"kor-vie.db", "vie-kor.db", "vie-vie.db"};

    private Data() {
    }

    /** Copies the given files (all three when none is named) into App.getSDDataPath() and lets the Library collect them. */
    public static void install(App app, String... names) {
        for (String name : names.length == 0 ? FILES : names) {
            try {
                Files.copy(new File("stubs/data", name).toPath(), new File(app.getSDDataPath(), name).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        app.getLibrary().synchronize();
    }

    /** The installed file's path, as Library and the history keep it. */
    public static String path(App app, String name) {
        return new File(app.getSDDataPath(), name).getPath();
    }
}
