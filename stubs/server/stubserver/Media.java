package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Chapter;
import stubserver.StubServer.Comic;

/** The stand-in server's binary files: generated PNG images and chapter bags (server.md §10). */
final class Media {
    /** Page images are PAGE_W x PAGE_H; the panel rectangles of StubServer.points are cut from this size. */
    static final int PAGE_W = 240, PAGE_H = 320;

    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bags = new ConcurrentHashMap<>();

    /**
     * The PNG named name (without ".png"): cover_12, banner_12, p_12_1201_3, icon_1, or any other name. A solid
     * colour taken from the name, with the part after the first "_" written on it when fonts work.
     */
    byte[] png(String name) {
        return images.computeIfAbsent(name, Media::draw);
    }

    private static byte[] draw(String name) {
        int w = 120, h = 160;
        if (name.startsWith("p_")) { w = PAGE_W; h = PAGE_H; }
        else if (name.startsWith("banner_")) { w = 320; h = 120; }
        else if (name.startsWith("icon_")) { w = 48; h = 48; }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.95f));
        g.fillRect(0, 0, w, h);
        try {
            String[] parts = name.split("_"); // p_12_1201_3 → "1201-3", cover_12 → "12"
            String label = parts.length == 4 ? parts[2] + "-" + parts[3] : name.substring(name.indexOf('_') + 1);
            g.setColor(Color.BLACK);
            int size = h / 4;
            do g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size -= 2));
            while (size > 8 && g.getFontMetrics().stringWidth(label) > w - 8);
            g.drawString(label, 4, h / 2);
        } catch (Throwable noFonts) {
            // headless machine without usable fonts: the plain colour is enough
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Name of the page image k (1-based) of a chapter, e.g. p_12_1201_3. */
    static String pageName(Comic c, Chapter ch, int k) {
        return "p_" + c.id() + "_" + ch.id() + "_" + k;
    }

    /**
     * The bag of a chapter as served to host (its format.xml holds the absolute cover URL, so the bytes depend on the
     * host): "0001", 100 zero bytes, the 10-digit length L of the ZIP, the ZIP holding format.xml, then the page PNGs.
     */
    byte[] bag(String host, Comic c, Chapter ch) {
        return bags.computeIfAbsent(host + "/" + ch.id(), k -> buildBag(host, c, ch));
    }

    private byte[] buildBag(String host, Comic c, Chapter ch) {
        int i = c.chapters().indexOf(ch);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        StubServer.el(x, "Items", false, "cartoonid", c.id(), "cartoonname", c.name(), "chapterid", ch.id(),
                "chaptername", ch.name(), "prechapterid", StubServer.neighbour(c, i - 1), "nextchaptreid", StubServer.neighbour(c, i + 1),
                "count", ch.pages(), "pointNum", StubServer.pointNum(ch), "pointIndex", StubServer.pointIndex(ch),
                "imageurl", StubServer.url(host, "cover_" + c.id()));
        ByteArrayOutputStream pages = new ByteArrayOutputStream();
        for (int k = 1; k <= ch.pages(); k++) {
            byte[] p = png(pageName(c, ch, k));
            StubServer.el(x, "item", true, "id", k, "src", k + ".png", "size", p.length, "point", StubServer.points(ch, k));
            pages.writeBytes(p);
        }
        x.append("</Items>");
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("format.xml"));
                z.write(x.toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            ByteArrayOutputStream bag = new ByteArrayOutputStream();
            bag.writeBytes("0001".getBytes(StandardCharsets.US_ASCII));
            bag.writeBytes(new byte[100]);
            bag.writeBytes(String.format("%010d", zip.size()).getBytes(StandardCharsets.US_ASCII));
            zip.writeTo(bag);
            pages.writeTo(bag);
            return bag.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
