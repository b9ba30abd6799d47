// Build step, as an Android build's jetifier: points ratingdialog's support-library names at androidx.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Only these three classes are mapped, so a class file that still refers to any other
 * support-library name fails the check below and is not written.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        SimpleRemapper remapper = new SimpleRemapper(Map.of(
                "android/support/v7/app/AppCompatDialog", "androidx/appcompat/app/AppCompatDialog",
                "android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat",
                "android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"));
        for (Object path : Files.walk(Path.of(args[0])).filter(p -> p.toString().endsWith(".class")).toArray()) {
            // With flags 0, ASM computes neither stack map frames nor max stack and locals, so the
            // values read are passed through; only names change here.
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(Files.readAllBytes((Path) path)).accept(new ClassRemapper(writer, remapper), 0);
            byte[] bytes = writer.toByteArray();
            // ISO-8859-1 turns each byte into one char, so this searches the raw class bytes,
            // constant pool included, for any leftover support package name.
            if (new String(bytes, "ISO-8859-1").contains("android/support"))
                throw new IllegalStateException("support library name left in " + path);
            Files.write((Path) path, bytes);
        }
    }
}
