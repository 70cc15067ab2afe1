// Stand-in for Paper's API: a command declared in plugin.yml, with its executor and tab completer.
package org.bukkit.command;

public class PluginCommand extends Command {

    /**
     * Starts null here; Paper's starts as the owning plug-in and falls back to it when set to
     * null.
     */
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter completer) { this.tabCompleter = completer; }
}
