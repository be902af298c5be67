/*
 * Stand-in for the anti-malware definitions server: serves one definitions file over HTTP on a
 * loopback port, at /definitions, in the format com.obdator.engine.Definitions reads. Run it with
 * the file and, optionally, a port: java com.obdator.defserver.DefinitionsServer <file> [port]
 */
package com.obdator.defserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DefinitionsServer {
    public static final String PATH = "/definitions";

    private final File definitionsFile;
    private HttpServer server;

    public DefinitionsServer(File definitionsFile) {
        this.definitionsFile = definitionsFile;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!definitionsFile.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(definitionsFile.toPath());
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream output = exchange.getResponseBody();
                output.write(body);
                output.close();
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: DefinitionsServer <definitions file> [port]");
            System.exit(2);
        }
        DefinitionsServer server = new DefinitionsServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }
}
