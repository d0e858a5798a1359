package bkg.adressenbatch;

import static org.junit.jupiter.api.Assertions.fail;

import bkg.adressenbatch.view.MainFrame;
import bkg.adressenbatch.view.Settings;

import com.sun.net.httpserver.HttpServer;

import geokodierung.GeokodierungStub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the program's own classes against the in-process stand-in of the geocoding service.
 */
public final class TestSupport {

    private static HttpServer stub;

    /** Starts the stand-in once and points the program at it; returns its URL. */
    public static synchronized String stub() throws Exception {
        if (stub == null) {
            stub = GeokodierungStub.start(0);
        }
        String url = "http://localhost:" + stub.getAddress().getPort();
        System.setProperty("geokodierung.url", url);
        return url;
    }

    /** The main frame as Applet.init builds it, with fresh settings, for the service "adv" or "bund". */
    public static MainFrame mainFrame(String service) throws Exception {
        stub();
        return onEdt(() -> {
            new Settings();
            Settings.instance.setService(service);
            MainFrame mainFrame = new MainFrame();
            mainFrame.initService();
            mainFrame.initLayout();
            return mainFrame;
        });
    }

    public static <T> T onEdt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** Something done on the event thread, as a user's input is. */
    public interface Action {
        void run() throws Exception;
    }

    public static void edt(Action action) throws Exception {
        onEdt(() -> {
            action.run();
            return null;
        });
    }

    public static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** The showing dialog with the title, once it is there. */
    public static JDialog dialog(String title) throws InterruptedException {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
                    found[0] = (JDialog) window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The showing frame with the title, or null. */
    public static Frame frame(String title) {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return frame;
            }
        }
        return null;
    }

    /** Waits for the showing option dialog with the title, answers it with the value and returns its message. */
    public static String answer(String title, Object value) throws InterruptedException {
        JDialog dialog = dialog(title);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        String message = String.valueOf(pane.getMessage());
        later(() -> pane.setValue(value));
        waitFor(() -> !dialog.isShowing());
        return message;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> predicate) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && predicate.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, predicate);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static JButton button(Container root, String text) {
        return find(root, JButton.class, b -> text.equals(b.getText()));
    }

    /** A private field of the program's classes, for the text fields a user types into. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
