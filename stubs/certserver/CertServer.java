/*
 * STAND-IN for the INSIKA online certificate service, whose real address and protocol are not
 * available here. It answers the two requests that WelleVik.OnLineCheck makes, from a folder:
 *
 *   GET /cert/{tpId}/{tpIdNo}   -> the DER file {tpId}_{tpIdNo}.der of the folder, or 404
 *   GET /status/{serial hex}    -> "revoked" if the serial is listed in revoked.txt of the folder,
 *                                  "valid" if a certificate (*.der) of the folder has that serial,
 *                                  "unknown" otherwise
 *
 * Start:  java stubs/certserver/CertServer.java <folder> <port>
 * It listens on 127.0.0.1 only; start the program with -Dtimi.certserver=http://127.0.0.1:<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertServer {

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[0]);
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cert/", ex -> {
            String[] p = ex.getRequestURI().getPath().split("/");
            Path file = p.length == 4 ? folder.resolve(p[2] + "_" + p[3] + ".der") : null;
            if (file != null && Files.isRegularFile(file)) {
                send(ex, 200, Files.readAllBytes(file));
            } else {
                send(ex, 404, new byte[0]);
            }
        });
        server.createContext("/status/", ex -> {
            String[] p = ex.getRequestURI().getPath().split("/");
            try {
                send(ex, 200, status(folder, new BigInteger(p[p.length - 1], 16)).getBytes(StandardCharsets.US_ASCII));
            } catch (NumberFormatException e) {
                send(ex, 400, new byte[0]);
            }
        });
        server.start();
        System.out.println("CertServer: 127.0.0.1:" + port + " serving " + folder.toAbsolutePath());
    }

    static String status(Path folder, BigInteger serial) throws IOException {
        Path revoked = folder.resolve("revoked.txt");
        if (Files.exists(revoked)) {
            for (String line : Files.readAllLines(revoked)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#") && new BigInteger(line, 16).equals(serial)) {
                    return "revoked";
                }
            }
        }
        try (DirectoryStream<Path> certs = Files.newDirectoryStream(folder, "*.der")) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (Path c : certs) {
                try (InputStream in = Files.newInputStream(c)) {
                    if (((X509Certificate) cf.generateCertificate(in)).getSerialNumber().equals(serial)) {
                        return "valid";
                    }
                } catch (CertificateException unreadable) {
                    // keine Zertifikatsdatei: überspringen
                }
            }
        } catch (CertificateException e) {
            throw new IOException(e);
        }
        return "unknown";
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
