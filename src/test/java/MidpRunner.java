import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.JadProperties;

/**
 * Runs a test class inside a headless MicroEmulator: the emulator's MIDP implementation with an in-memory record
 * store and the JAD's properties, and the test class and the game's classes loaded through the emulator's MIDlet
 * class loader, so that resources are found as on a phone.
 */
public class MidpRunner extends BlockJUnit4ClassRunner {
    static Common emulator;
    static MIDletClassLoader loader;

    public MidpRunner(Class<?> testClass) throws InitializationError {
        // JUnit runs the copy of the test class defined by the MIDlet loader, not the class it was
        // given.
        super(load(testClass));
    }

    /**
     * Synchronized, and built only once: every test class in the JVM shares one emulator and one
     * loader.
     */
    private static synchronized Class<?> load(Class<?> testClass) throws InitializationError {
        try {
            if (loader == null) {
                Headless headless = new Headless();
                // The headless starter's emulator is private, so it is taken by reflection.
                Field field = Headless.class.getDeclaredField("emulator");
                field.setAccessible(true);
                emulator = (Common) field.get(headless);
                List<String> args = new ArrayList<String>();
                // Record stores are kept in memory, so nothing written outlives the JVM.
                args.add("--rms");
                args.add("memory");
                // the phone's SMS service stand-in, as the README's start loads it
                args.add("--impl");
                args.add("SmsService");
                emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
                // the MIDlet's properties, as the emulator reads them from a JAD
                JadProperties jad = new JadProperties();
                try (java.io.InputStream in = new java.io.FileInputStream(testJad())) {
                    jad.read(in);
                }
                // The emulator has no setter for its JAD, so the private field is set directly.
                Field jadField = Common.class.getDeclaredField("jad");
                jadField.setAccessible(true);
                jadField.set(emulator, jad);
                loader = new MIDletClassLoader(MidpRunner.class.getClassLoader()) {
                    // the tests themselves are defined here as they are, the game's classes as the emulator changes
                    // them, everything else (JUnit, the emulator) comes from the parent
                    protected Class findClass(String name) throws ClassNotFoundException {
                        String path = name.replace('.', '/') + ".class";
                        File test = new File("target/test-classes", path);
                        if (new File("target/classes", path).exists()) {
                            return super.findClass(name);
                        } else if (!test.exists() || name.startsWith("MidpRunner")) {
                            throw new ClassNotFoundException(name);
                        }
                        try {
                            byte[] code = Files.readAllBytes(test.toPath());
                            return defineClass(name, code, 0, code.length);
                        } catch (IOException e) {
                            throw new ClassNotFoundException(name, e);
                        }
                    }
                };
                Field delegating = MIDletClassLoader.class.getDeclaredField("delegatingToParent");
                delegating.setAccessible(true);
                delegating.setBoolean(loader, true);
                // These URLs let the loader find resources in the build's output directories.
                loader.addURL(new File("target/classes").toURI().toURL());
                loader.addURL(new File("target/test-classes").toURI().toURL());
                // Resource loading goes through this loader, so paths such as "/common" resolve in
                // the build directories.
                MIDletResourceLoader.classLoader = loader;
            }
            return loader.loadClass(testClass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** The game's JAD attributes, pointing at the stand-in server's test ports. */
    private static File testJad() throws IOException {
        // The version comes from the mgo.version system property; when it is unset, the
        // concatenation writes the text null.
        String jad = "MIDlet-1: mGO,,MGOMidlet\nMIDlet-Name: mGO\nMIDlet-Vendor: mGO\n"
                + "MIDlet-Version: " + System.getProperty("mgo.version") + "\n"
                + "mGO-Host: localhost\nmGO-Port: " + StandIn.GAME_PORT + "\n"
                + "mGO-ServerList: http://localhost:" + StandIn.HTTP_PORT + "/servers\n"
                + "mGO-Intro: http://localhost:" + StandIn.HTTP_PORT + "/intro\n";
        File file = new File("target/test.jad");
        Files.write(file.toPath(), jad.getBytes("UTF-8"));
        return file;
    }

    /** Starts a MIDlet of the game as the emulator would, and returns it. */
    public static Object startMidlet(String className) throws Exception {
        // The emulator's startMidlet is private; it is called with no MIDletAccess.
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, org.microemu.MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(emulator, loader.loadClass(className), null);
        return org.microemu.MIDletBridge.getCurrentMIDlet();
    }
}
