/*
 * Rewrites support-library type names in compiled class files by editing only the CONSTANT_Utf8
 * entries of each constant pool. main walks the directory in its first argument and writes a
 * .class file back only when rewrite returns new bytes. rewrite copies the header and the pool
 * entry by entry, passing each Utf8 text through map, then copies the rest unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Build step (run by android-prepare.sh with `java scripts/Jetify.java <classes dir>`): rewrites the
 * old support-library class names that a pre-AndroidX library (SmartRefreshLayout 2.0.5) still
 * names into their AndroidX names, in the constant pools of its class files, as Android's
 * Gradle build does with jetifier.
 */
public class Jetify {
    /**
     * Pairs are plain substring replacements applied in order, so a specific class comes before
     * its package prefix: "Landroid/support/v4/view/ViewPager;" becomes
     * "Landroidx/viewpager/widget/ViewPager;" before the v4/view pair runs.
     */
    private static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            // The paths are collected into a list so the walk's stream is closed before any file
            // is rewritten.
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            byte[] in = Files.readAllBytes(file);
            byte[] out = rewrite(in);
            if (out != null) Files.write(file, out);
        }
    }

    /** The class file with its UTF-8 constants mapped, or null when nothing changed. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt()); // magic
        out.writeInt(in.readInt()); // minor and major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        // Pool indices start at 1 and the entry count is kept, so indices elsewhere in the file
        // stay valid.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> {
                    byte[] raw = new byte[in.readUnsignedShort()];
                    in.readFully(raw);
                    // ISO-8859-1 maps each byte to one char and back, so the stored bytes survive
                    // the round trip; the length is written again because a mapped name can grow.
                    String text = new String(raw, StandardCharsets.ISO_8859_1);
                    String mapped = map(text);
                    if (!mapped.equals(text)) changed = true;
                    byte[] result = mapped.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(result.length);
                    out.write(result);
                }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double entries occupy two pool slots, so the following index is
                // skipped.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                // An unknown entry has no known size, so the exception ends main's run.
                default -> throw new IOException("unknown constant tag " + tag);
            }
        }
        if (!changed) return null;
        // Later sections refer to the pool only by index, so they are copied byte for byte.
        in.transferTo(out);
        return buffer.toByteArray();
    }

    static String map(String text) {
        for (String[] pair : MAP) text = text.replace(pair[0], pair[1]);
        return text;
    }
}
