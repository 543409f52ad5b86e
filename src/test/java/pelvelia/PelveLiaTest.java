/*
 * Runs PelveLia.main on a background thread and plays the client on local port 1234. The tests
 * cover a full exchange, a close after a wrong reply, and startup with the port taken. Each test
 * starts the server with demarrer, connects through connecter, then waits in attendreFin for main
 * to return, while System.err is captured so its messages can be checked.
 */
package pelvelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Fait tourner PelveLia.main dans un thread et joue le client sur le port 1234.
 */
class PelveLiaTest {

    /**
     * Kept so restaurerErr can put the real stream back.
     */
    private final PrintStream errOrigine = System.err;
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private Thread serveur;

    @BeforeEach
    void capturerErr() {
        System.setErr(new PrintStream(err, true));
    }

    @AfterEach
    void restaurerErr() throws InterruptedException {
        // Null when a test never started a server; joining here keeps a live thread from outliving
        // its test.
        if (serveur != null) {
            serveur.join(5000);
        }
        System.setErr(errOrigine);
    }

    private void demarrer() {
        serveur = new Thread(() -> PelveLia.main(new String[0]));
        serveur.start();
    }

    private Socket connecter() throws Exception {
        // Up to 50 tries, 100 ms apart (about five seconds), since the server thread may not be
        // listening yet.
        for (int essai = 0; essai < 50; essai++) {
            try {
                Socket s = new Socket("localhost", 1234);
                // The read timeout keeps readLine from blocking forever if the server goes silent.
                s.setSoTimeout(5000);
                return s;
            } catch (IOException ex) {
                Thread.sleep(100);
            }
        }
        throw new IOException("Serveur injoignable");
    }

    private void attendreFin() throws InterruptedException {
        serveur.join(5000);
        // join(5000) returns quietly on timeout, so isAlive is what makes a hung main fail.
        assertFalse(serveur.isAlive(), "main n'a pas rendu la main");
    }

    @Test
    void discussionCompleteJusquaFin() throws Exception {
        demarrer();
        try (Socket s = connecter()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // Bonjour gets Bonjour and Ca va ? gets Oui; FIN must not come before turn 15, and
            // turn 1000 bounds an endless exchange.
            for (int tour = 1; ; tour++) {
                String message = in.readLine();
                if ("FIN".equals(message)) {
                    assertTrue(tour >= 15, "FIN au tour " + tour);
                    out.println("FIN");
                    break;
                }
                assertTrue(List.of("Bonjour", "Ca va ?").contains(message), "message " + message);
                assertTrue(tour < 1000, "pas de FIN");
                out.println("Bonjour".equals(message) ? "Bonjour" : "Oui");
            }
            // Null means the server closed the socket after FIN.
            assertNull(in.readLine());
        }
        attendreFin();
    }

    @Test
    void mauvaiseReponseFermeLaConnexion() throws Exception {
        demarrer();
        try (Socket s = connecter()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            in.readLine();
            new PrintWriter(s.getOutputStream(), true).println("Non");
            assertNull(in.readLine());
        }
        attendreFin();
        assertTrue(err.toString().contains("La réponse : Non n'est pas celle attendue."), err.toString());
    }

    @Test
    void portDejaPris() throws Exception {
        // Holding port 1234 makes the server's own bind fail.
        try (ServerSocket occupe = new ServerSocket(1234)) {
            demarrer();
            attendreFin();
        }
        // trim drops the line end from println; equals also proves nothing else went to
        // System.err.
        assertEquals("Problème de connexion réseau", err.toString().trim());
    }
}
