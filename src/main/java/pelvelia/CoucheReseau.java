package pelvelia;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

/**
 * Cette classe gere la connexion entre le serveur et le client.
 * 
 */
public class CoucheReseau {

    /**
     * The port is bound during construction, so creating a CoucheReseau throws IOException if port
     * 1234 cannot be bound.
     */
    private ServerSocket ssocket = new ServerSocket(1234);
    private boolean IAConnected = false;

    private Client client;

    private String messageAEnvoyer = "";
    private String messageRecu = "";
    private boolean firstCall = true;
 
    public CoucheReseau() throws IOException {

    }
    /**
     * Permet de creer la connection serveur client.
     */
    public void DemandeConnexion() {
        try {
            // Blocks until one client connects; only this single client is ever served.
            Socket sclient = ssocket.accept();
            client = new Client(sclient);
        } catch (IOException ex) {
            System.err.println("Problème de connexion !");
        }
    }

    /**
     * Choisit un message aléatoirement a envoyer
     *
     * @param tour A partir du 15e tour, le message "FIN" devient possible
     * @return le message choisi
     */
    private String ChoixMessage(int tour) {
        String message = "";

        int max = 2;
        // From turn 15 on, max is 3, so nextInt can also return 2 and pick "FIN"; before that it
        // is 0 or 1 only.
        if (tour >= 15) {
            max++;
        }

        Random gen = new Random();
        int alea = gen.nextInt(max);

        switch (alea) {
            case 0:
                message = "Bonjour";
                break;
            case 1:
                message = "Ca va ?";
                break;
            case 2:
                message = "FIN";
                break;
        }

        return message;
    }

    /**
     * Si la discussion est possible
     */
    public void Discussion() {
        int tour = 0;
        boolean fin = false;
        // If accept failed, no message is exchanged and end is never called.
        if (client != null) {
            while (!fin) {
                tour++;
                messageAEnvoyer = ChoixMessage(tour);
                client.sendMessage(messageAEnvoyer);
                messageRecu = client.recevoirMessage();
                // The loop ends when valider returns false: after any "FIN" is sent, or on a wrong
                // or null reply.
                fin = !valider(messageRecu, messageAEnvoyer);
            }
            end();
        }
    }

    /**
     * Vérifie les messages
     *
     * @param mRecu le message reçu du client
     * @param mEnvoye le message envoyé au client
     * @return vrai si la discussion peut continuer
     */
    private boolean valider(String mRecu, String mEnvoye) {
        boolean res = false;
        boolean erreur = true;
        switch (mEnvoye) {
            case "Bonjour":
                if ("Bonjour".equals(mRecu)) {
                    res = true;
                    erreur = false;
                }
                break;
            case "Ca va ?":
                if ("Oui".equals(mRecu)) {
                    res = true;
                    erreur = false;
                }
                break;
            // "FIN" always ends the discussion; a matching reply only suppresses the error
            // message.
            case "FIN":
                if ("FIN".equals(mRecu)) {
                    erreur = false;
                }
                break;

        }
        if(erreur){
            System.err.println("La réponse : "+mRecu+" n'est pas celle attendue.");
        }
        return res;
    }

    private void end() {
        try {
            ssocket.close();
            if (client != null) {
                client.stop();
            }
        } catch (IOException ex) {
            System.err.println("Erreur de fermeture du serveur de connexion.");
        }
    }

}
