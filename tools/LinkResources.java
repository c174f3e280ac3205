/*
 * main runs every step in order: it stages the app resources, unpacks each AAR, runs aapt into a
 * temporary package, rewrites that package with swapInApk and then sorts the generated R sources.
 * swap and swapHex perform the same exchange of two type prefixes, one on binary ids and one on
 * source text, so binary and text outputs agree. swapInApk hands resources.arsc to swapInTable and
 * compiled XML to swapInXml, which walk the chunk layout and call swapAt or swapValue wherever an
 * id is held.
 */
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step, run by Maven from the project root as {@code java tools/LinkResources.java}.
 *
 * Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes in
 * target/classes, and compiles the app's and the libraries' resources with Debian's aapt into
 * target/app.ap_ for Robolectric. The library R classes go to target/generated-sources/r; the
 * checked-in R.java stays the app's R, and the build fails where aapt gives one of its names
 * another value.
 *
 * Debian's aapt wants attr as type 0x01, while R.java has anim at 0x7f01 and attr at 0x7f03. So
 * aapt runs on a public.xml with those two types exchanged, and this step exchanges them back in
 * resources.arsc, in every compiled XML and in the library R classes.
 */
public class LinkResources {
    static final Path TARGET = Paths.get("target");
    static final String APP_R = "src/main/java/com/tortavio/ghostdetector/jp/R.java";

    public static void main(String[] args) throws Exception {
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        // The resources are copied so that the swapped public.xml never reaches src/main/res;
        // compare later reads the unswapped original there.
        Path appRes = TARGET.resolve("app-res");
        copyTree(Paths.get("src/main/res"), appRes);
        Path publicXml = appRes.resolve("values/public.xml");
        Files.writeString(publicXml, swapHex(Files.readString(publicXml)));
        resDirs.add(appRes.toString());

        List<Path> aars;
        try (Stream<Path> s = Files.list(TARGET.resolve("aars"))) {
            // Sorting by path keeps the unpack order and the -S order the same on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Each AAR unpacks into target/aar/<name without .aar>, and its classes.jar, if
            // present, is expanded into target/classes, where later AARs overwrite same-named
            // classes.
            Path dir = TARGET.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, dir);
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), TARGET.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res.toString());
                try (Stream<Path> s = Files.walk(res)) {
                    // Only files directly inside a values* directory are rewritten: bare id
                    // declarations become item elements of type id, the android:lStar declaration
                    // becomes a local float attr named android_lStar, and a file is written back
                    // only if this changed it.
                    for (Path values : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                        String xml = Files.readString(values);
                        String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>")
                                .replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                        if (!fixed.equals(xml)) Files.writeString(values, fixed);
                    }
                }
            }
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a non-empty R.txt contribute their manifest package, each package
            // once, so aapt writes an R class just for those.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }

        Path gen = TARGET.resolve("r-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = TARGET.resolve("app.ap_");
        // aapt writes app.ap_.tmp because swapInApk reads that file, writes the final app.ap_ and
        // deletes the temporary one.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-A", "src/main/assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk + ".tmp", "-J", gen.toString(), "--extra-packages", String.join(":", packages)));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        swapInApk(Paths.get(apk + ".tmp"), apk);

        Path out = TARGET.resolve("generated-sources/r");
        deleteTree(out);
        Path appR = gen.resolve("com/tortavio/ghostdetector/jp/R.java");
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(p -> p.toString().endsWith("R.java")).collect(Collectors.toList())) {
                String java = swapHex(Files.readString(r));
                // The app's generated R is only checked against the checked-in R.java, after
                // swapHex so both put anim at 0x7f01; every other R is written out swapped.
                if (r.equals(appR)) {
                    compare(fields(Files.readString(Paths.get(APP_R))), fields(java), Files.readString(Paths.get("src/main/res/values/public.xml")));
                } else {
                    Path dest = out.resolve(gen.relativize(r));
                    Files.createDirectories(dest.getParent());
                    Files.writeString(dest, java);
                }
            }
        }
    }

    /** Exchanges the 0x7f01 and 0x7f03 type prefixes in source text. */
    static String swapHex(String text) {
        // Example: 0x7f010004 becomes 0x7f030004 and 0x7f030004 becomes 0x7f010004, while 0x7f02
        // is untouched. One pass is needed, since two replaceAll calls would turn the first result
        // back.
        Matcher m = Pattern.compile("0x7f0([13])").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, m.group(1).equals("1") ? "0x7f03" : "0x7f01");
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Example: 0x7f010005 gives 0x7f030005, 0x7f03000a gives 0x7f01000a, and any id of another
     * type is returned unchanged.
     */
    static int swap(int id) {
        int type = id >>> 16;
        if (type == 0x7f01) return 0x7f030000 | (id & 0xffff);
        if (type == 0x7f03) return 0x7f010000 | (id & 0xffff);
        return id;
    }

    /** Maps class.field to its int value, for the int fields of an R.java. */
    static Map<String, Integer> fields(String java) {
        Map<String, Integer> map = new HashMap<>();
        String cls = "";
        // A class match sets the prefix for the int fields after it, keeping attr.foo and anim.foo
        // apart; int[] arrays never match, as int must be followed by a space.
        Matcher m = Pattern.compile("class (\\w+)|int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(java);
        while (m.find()) {
            if (m.group(1) != null) cls = m.group(1);
            else map.put(cls + "." + m.group(2), Integer.decode(m.group(3)));
        }
        return map;
    }

    /** Each resource that public.xml pins must have in aapt's R the value that R.java gives it. */
    static void compare(Map<String, Integer> checkedIn, Map<String, Integer> aapt, String publicXml) {
        List<String> wrong = new ArrayList<>();
        // A name missing from aapt's R yields null and is reported too; all mismatches are
        // collected before the throw, so one run lists them all.
        Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\"").matcher(publicXml);
        while (m.find()) {
            String name = m.group(1) + "." + m.group(2);
            Integer value = aapt.get(name);
            if (value == null || !value.equals(checkedIn.get(name))) wrong.add(name + " is " + value + " in aapt's R, " + checkedIn.get(name) + " in R.java");
        }
        if (!wrong.isEmpty()) throw new IllegalStateException("R.java and the resources differ:\n" + String.join("\n", wrong));
    }

    static void swapInApk(Path in, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(in.toFile()); ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                byte[] data = zip.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapInTable(b);
                else if (data.length > 8 && b.getShort(0) == 0x0003) swapInXml(b);
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // ZipOutputStream needs the CRC and sizes of a STORED entry before putNextEntry;
                // deflated entries get them computed on write.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setCrc(crc.getValue());
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                }
                zos.putNextEntry(n);
                zos.write(data);
                zos.closeEntry();
            }
        }
        Files.delete(in);
    }

    static void swapAt(ByteBuffer b, int pos) {
        b.putInt(pos, swap(b.getInt(pos)));
    }

    /** A Res_value at pos: references and attributes carry ids. */
    static void swapValue(ByteBuffer b, int pos) {
        // The data type byte sits at pos+3 and the 4-byte data at pos+4; only types 1, 2, 7 and 8
        // have their data swapped.
        int type = b.get(pos + 3);
        if (type == 1 || type == 2 || type == 7 || type == 8) swapAt(b, pos + 4);
    }

    static void swapInXml(ByteBuffer b) {
        // Chunks start after the file header, whose size is at offset 2, and each chunk's size at
        // offset 4 steps c to the next.
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            int type = b.getShort(c), header = b.getShort(c + 2), size = b.getInt(c + 4);
            if (type == 0x0180) {
                // This chunk's body is a list of 4-byte ids, each swapped.
                for (int p = c + header; p < c + size; p += 4) swapAt(b, p);
            } else if (type == 0x0102) {
                // Offsets 8, 10 and 12 of the extension give where attributes start, each
                // attribute's size and their count; the typed value sits 12 bytes into each
                // attribute.
                int ext = c + header, start = b.getShort(ext + 8), attrSize = b.getShort(ext + 10), count = b.getShort(ext + 12);
                for (int i = 0; i < count; i++) swapValue(b, ext + start + i * attrSize + 12);
            } else if (type == 0x0104) {
                swapValue(b, c + header + 4);
            }
        }
    }

    static void swapInTable(ByteBuffer b) {
        for (int pkg = b.getShort(2); pkg < b.limit(); pkg += b.getInt(pkg + 4)) {
            if (b.getShort(pkg) != 0x0200) continue;
            // Offset 268 of the package header locates the type-name string pool; exchanging its
            // first and third string offsets swaps the names of type ids 1 and 3, matching the id
            // swap below.
            int types = pkg + b.getInt(pkg + 268);
            int offsets = types + b.getShort(types + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 8));
            b.putInt(offsets + 8, first);
            int end = pkg + b.getInt(pkg + 4);
            for (int c = pkg + b.getShort(pkg + 2); c < end; c += b.getInt(c + 4)) {
                int type = b.getShort(c);
                if (type != 0x0201 && type != 0x0202) continue;
                int id = b.get(c + 8);
                // 4 - id maps 1 to 3 and 3 to 1; spec chunks also carry the id at offset 8 but
                // have no entries to rewrite.
                if (id == 1 || id == 3) b.put(c + 8, (byte) (4 - id));
                if (type == 0x0202) continue;
                int count = b.getInt(c + 12), entries = c + b.getInt(c + 16), header = b.getShort(c + 2);
                for (int i = 0; i < count; i++) {
                    int offset = b.getInt(c + header + 4 * i);
                    if (offset == -1) continue;
                    int e = entries + offset, size = b.getShort(e);
                    // Without flag bit 1 the entry is simple, and its single Res_value follows the
                    // entry header of the given size.
                    if ((b.getShort(e + 2) & 1) == 0) {
                        swapValue(b, e + size);
                        continue;
                    }
                    // A complex entry holds its parent id at offset 8 and map count at 12, then
                    // 12-byte maps, each a name id followed by a Res_value.
                    swapAt(b, e + 8);
                    int maps = b.getInt(e + 12);
                    for (int m = e + size; m < e + size + 12 * maps; m += 12) {
                        swapAt(b, m);
                        swapValue(b, m + 4);
                    }
                }
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Entries whose normalised path falls outside dir are skipped.
                if (!p.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(p);
                } else {
                    Files.createDirectories(p.getParent());
                    Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        deleteTree(to);
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                // The walk yields each directory before its contents, so parents exist when files
                // are copied; the target is cleared first because Files.copy fails on an existing
                // file.
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dest);
                else Files.copy(p, dest);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is empty
            // when deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
