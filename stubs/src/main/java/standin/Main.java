// Part of the stand-in for the Paper server/API (see README): not the real Paper code.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;

/** java -jar paper-server-standin.jar <plug-in jar>: the server in the working directory, its console on standard input. */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-server-standin.jar <plugin.jar>");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Main.class.getClassLoader());
        Server server = new Server(new File("."), System.out::println);
        server.loadPlugin(loader);
        server.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) server.submit(line);
            } catch (Exception e) {
                System.err.println("console: " + e);
            }
            // The end of the input stops the server like the stop word.
            server.submit("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        server.awaitStop();
        System.exit(0);
    }
}
