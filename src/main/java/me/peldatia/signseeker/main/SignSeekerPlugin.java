/*
 * Builds the services once on enable, sharing a single message service, and registers one object
 * as both executor and tab completer for findsigns.
 */
package me.peldatia.signseeker.main;

import me.peldatia.signseeker.command.FindSignsCommand;
import me.peldatia.signseeker.service.BookService;
import me.peldatia.signseeker.service.MessageService;
import me.peldatia.signseeker.service.SignScannerService;

import org.bukkit.plugin.java.JavaPlugin;

public class SignSeekerPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        MessageService messageService = new MessageService(this);
        SignScannerService scannerService = new SignScannerService(this, messageService);
        BookService bookService = new BookService(messageService);
        FindSignsCommand cmd = new FindSignsCommand(scannerService, bookService, messageService);
        // getCommand returns null when the command is missing from the plugin descriptor, so
        // findsigns must be declared there.
        getCommand("findsigns").setExecutor(cmd);
        getCommand("findsigns").setTabCompleter(cmd);
        getLogger().info("SignSeeker loaded successfully.");
    }
}
