package pelvelia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cette classe permet de gerer les differents clients qui se connectent au
 * serveur.
 * 
 */
public class Client {

    private Socket sclient;
    private PrintWriter fluxSortant;
    private BufferedReader fluxEntrant;
    /**
     * Le constructeur attend une socket pour initialiser les flux d'entrees et 
     * si l'initialisation echoue cela affiche une message d'erreur.
     * 
     * @param sclient Permet de savoir a qui le client veut s'adresser.
     */
    public Client(Socket sclient) {
        this.sclient = sclient;
        
        try { // On récupère le flux entrant
            InputStream is = sclient.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            fluxEntrant = new BufferedReader(isr);
        } catch (IOException ex) {
            System.err.println("Problème de création du flux entrant.");
        }
        try { // On recupère le flux sortant
            OutputStream os = sclient.getOutputStream();
            // Autoflush is on, so each println reaches the peer at once without an explicit flush.
            fluxSortant = new PrintWriter(os, true);
        } catch (IOException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    public String recevoirMessage(){
        String str = "";
        
        try {// On récupère le message
            // readLine blocks until a whole line arrives and returns null once the peer closes the
            // stream; that null is returned as is.
            str = fluxEntrant.readLine();
            System.out.println("<" + str);
        } catch (IOException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
            // On a read failure the exception text goes back to the peer prefixed with "ERREUR|",
            // and the empty string is returned.
            fluxSortant.println("ERREUR|"+ex);
        }
        
        return str;
    }
    
    public void sendMessage(String message){
        fluxSortant.println(message);
        System.out.println(">"+message);
    }
    
    public void stop() throws IOException{
        // Closing the socket also closes both streams taken from it.
        sclient.close();
    }    
}
