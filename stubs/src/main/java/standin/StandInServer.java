// Stand-in for the Paper server: no Minecraft server, only what PlayTime needs of one. It loads the plug-in jars in
// plugins/, runs their scheduler and event handlers, keeps the players typed in on the console (see the README)
// and counts PlaceholderAPI, ItemsAdder and Oraxen, whose stand-ins it holds, as installed.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private final File folder;
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<String> enabledPlugins = new HashSet<>(Set.of("PlaceholderAPI", "ItemsAdder", "Oraxen"));
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<String> played = new LinkedHashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final World world = new World("world");
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private volatile boolean running = true;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long nextTick = System.currentTimeMillis() + 50;
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                try {
                    server.console(line);
                } catch (Exception exception) {
                    server.print("Error: " + exception);
                    exception.printStackTrace();
                }
            }
            if (server.running) {
                server.tick();
                Thread.sleep(Math.max(0, nextTick - System.currentTimeMillis()));
            }
        }
    }

    // Loads the jars in plugins/ and any further plug-in folders or jars, then enables them all.
    public void start(URL... extraPlugins) throws IOException {
        Bukkit.setServer(this);
        File playedFile = new File(folder, "played.txt");
        if (playedFile.exists()) {
            played.addAll(Files.readAllLines(playedFile.toPath()));
        }
        File pluginFolder = new File(folder, "plugins");
        pluginFolder.mkdirs();
        File[] jars = pluginFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            load(jar.toURI().toURL());
        }
        for (URL source : extraPlugins) {
            load(source);
        }
        // Plug-ins are enabled in file name order, then the extra sources, unlike Paper, which
        // orders them by their declared dependencies.
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
            enabledPlugins.add(plugin.getDescription().getName());
            print("Enabled " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion());
        }
        print("Done (Minecraft " + Bukkit.getMinecraftVersion() + " stand-in)");
    }

    private void load(URL source) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source}, getClass().getClassLoader());
        Map<String, Object> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        String name = description.getName();
        try {
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(description, new File(folder, "plugins/" + name), loader, new Logger(name, null) {
                @Override
                public void log(LogRecord record) {
                    if (isLoggable(record.getLevel())) {
                        print("[" + name + "] " + record.getMessage());
                    }
                }
            });
            plugins.add(plugin);
        } catch (ReflectiveOperationException exception) {
            throw new IOException("Cannot load " + source, exception);
        }
        description.getCommands().forEach((label, settings) -> {
            PluginCommand command = new PluginCommand();
            commands.put(label, command);
            for (Object alias : (List<?>) settings.getOrDefault("aliases", List.of())) {
                commands.put(String.valueOf(alias), command);
            }
        });
    }

    public void console(String line) throws IOException, InterruptedException {
        if (line.isBlank()) {
            return;
        }
        String[] words = line.stripLeading().split(" +", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(player(words[1]));
            case "op" -> ops.add(words[1].toLowerCase(Locale.ENGLISH));
            case "as" -> dispatchCommand(player(words[1]), words[2]);
            case "tab" -> tab(player(words[1]), words[2]);
            case "put" -> put(player(words[1]), words[2].split(" +"));
            case "close" -> close(player(words[1]));
            case "inv" -> print("[" + words[1] + " inventory] " + Arrays.stream(player(words[1]).getInventory().getContents())
                    .filter(Objects::nonNull).map(String::valueOf).collect(Collectors.joining(", ")));
            case "papi" -> papi(words[2]);
            case "stop" -> stop();
            default -> dispatchCommand(console, line.strip());
        }
    }

    public void tick() {
        scheduler.tick();
    }

    public void stop() throws InterruptedException {
        // Plug-ins are disabled in the order they were enabled, unlike Paper, which disables them
        // in reverse.
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
            print("Disabled " + plugin.getDescription().getName());
        }
        scheduler.awaitAsyncTasks();
        running = false;
        print("Server stopped");
    }

    private void join(String name) throws IOException {
        Player player = new Player(name, world);
        online.put(player.getUniqueId(), player);
        if (played.add(name)) {
            Files.write(new File(folder, "played.txt").toPath(), played);
        }
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(Player player) {
        close(player);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        print(player.getName() + " left the game");
    }

    private void tab(Player player, String line) {
        String[] words = words(line);
        PluginCommand command = commands.get(words[0]);
        List<String> completions = new ArrayList<>();
        if (command != null) {
            completions.addAll(command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length)));
        }
        Collections.sort(completions);
        print("[" + player.getName() + " tab] " + String.join(", ", completions));
    }

    private void put(Player player, String[] item) {
        Inventory inventory = Objects.requireNonNull(player.getOpenInventory(), player.getName() + " has no inventory open");
        int amount = item.length > 1 ? Integer.parseInt(item[1]) : 1;
        inventory.addItem(new ItemStack(Material.valueOf(item[0].toUpperCase(Locale.ENGLISH)), amount));
    }

    private void close(Player player) {
        Inventory inventory = player.getOpenInventory();
        if (inventory != null) {
            player.closeInventory();
            pluginManager.callEvent(new InventoryCloseEvent(player, inventory));
        }
    }

    // "papi parse <name> <text>": fills each %<identifier>_<params>% through the registered expansion.
    private void papi(String nameAndText) {
        String[] words = nameAndText.split(" ", 2);
        Player player = player(words[0]);
        Matcher matcher = PLACEHOLDER.matcher(words[1]);
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase(Locale.ENGLISH));
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(text);
        print("[papi] " + text);
    }

    private String[] words(String commandLine) {
        String[] words = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
        words[0] = words[0].toLowerCase(Locale.ENGLISH);
        return words;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = words(commandLine);
        PluginCommand command = commands.get(words[0]);
        if (command != null) {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        if (sender == console) {
            print("Unknown command: " + commandLine);
        } else {
            sender.sendMessage("Unknown command: " + commandLine);
        }
        return false;
    }

    public void print(String message) {
        // Colour codes are stripped before printing, unlike Paper's console, which shows them in
        // colour.
        out.println(ChatColor.stripColor(message));
    }

    public static ItemStack customItem(String id) {
        ItemStack stack = new ItemStack(Material.PAPER, 1);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(id);
        stack.setItemMeta(meta);
        return stack;
    }

    private Player player(String name) {
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        throw new IllegalArgumentException("No player online named " + name);
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        String known = played.stream().filter(name::equalsIgnoreCase).findFirst().orElse(name);
        UUID uuid = OfflinePlayer.offlineUuid(known);
        return online.containsKey(uuid) ? online.get(uuid) : new OfflinePlayer(known, uuid);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (String name : played) {
            if (OfflinePlayer.offlineUuid(name).equals(uuid)) {
                return getOfflinePlayer(name);
            }
        }
        return new OfflinePlayer(null, uuid);
    }

    public boolean hasPlayed(String name) {
        return played.contains(name);
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase(Locale.ENGLISH));
    }

    public boolean isPluginEnabled(String name) {
        return enabledPlugins.contains(name);
    }

    public boolean registerExpansion(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ENGLISH), expansion);
        return true;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
