package ch.talterio.jastine.server;

/**
 * The configuration object of the data server. ServerManager holds one; nothing reads settings
 * from it yet.
 */
public class ServerConfig {
}
