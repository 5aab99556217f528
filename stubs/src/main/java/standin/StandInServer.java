// Stands in for the server that loads a plug-in: it reads the jar's plugin.yml, then enables and disables the plug-in.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.jar.JarFile;

import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]);
        Properties description = new Properties();
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
            description.load(in);
        }
        String name = description.getProperty("name");
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance();
        System.out.println("Enabling " + name);
        try {
            plugin.onEnable();
        } catch (Throwable thrown) {
            System.out.println("Error occurred while enabling " + name);
            thrown.printStackTrace();
            System.exit(1);
        }
        // Unlike a real Bukkit server, which keeps a plug-in enabled until shutdown, this disables
        // it as soon as onEnable returns.
        System.out.println("Disabling " + name);
        plugin.onDisable();
        System.exit(0);
    }
}
