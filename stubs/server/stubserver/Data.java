package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Chapter;
import stubserver.StubServer.Comic;
import stubserver.StubServer.Comment;

/** Reads the stand-in server's data set, comics.txt beside this class on the classpath (format at its top). */
final class Data {
    final List<Comic> comics = new ArrayList<>();
    /** Comic id → comments, newest first (every comic has a list, maybe empty). */
    final Map<String, List<Comment>> comments = new LinkedHashMap<>();
    /** Offer wall apps: name, intro, package name, version code, size. */
    final List<String[]> offers = new ArrayList<>();

    private String[] comic;
    private final List<Chapter> chapters = new ArrayList<>();

    static Data load() {
        Data d = new Data();
        try (InputStream in = Data.class.getResourceAsStream("comics.txt")) {
            if (in == null) throw new IllegalStateException("stubserver/comics.txt is not on the classpath");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) d.add(line.split("\\|", -1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        d.flush();
        return d;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "C" -> {
                flush();
                comic = f;
                comments.put(f[1], new ArrayList<>());
            }
            case "H" -> {
                List<Integer> panels = new ArrayList<>();
                for (String p : f[3].split(",")) panels.add(Integer.parseInt(p.trim()));
                chapters.add(new Chapter(f[1], f[2], List.copyOf(panels)));
            }
            case "M" -> comments.get(comic[1]).add(new Comment(f[1], f[3], f[2]));
            case "O" -> offers.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
            default -> throw new IllegalArgumentException("bad line in comics.txt: " + String.join("|", f));
        }
    }

    /** Turns the comic read so far and its chapters into a Comic. */
    private void flush() {
        if (comic == null) return;
        String[] f = comic;
        comics.add(new Comic(f[1], f[2], f[3], f[4], f[5], f[6], Float.parseFloat(f[7]), f[8], f[9], f[10],
                List.copyOf(chapters)));
        comic = null;
        chapters.clear();
    }
}
