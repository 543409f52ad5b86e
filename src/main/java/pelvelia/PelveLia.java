package pelvelia;

import java.io.IOException;

/**
 * Cette classe permet de faire communiquer le serveur et le client.
 * 
 */
public class PelveLia {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {            
            // Binding the port here is the only source of the IOException caught below.
            CoucheReseau coucheReseau = new CoucheReseau();
            coucheReseau.DemandeConnexion();
            coucheReseau.Discussion();
        } catch (IOException ex) {
            System.err.println("Problème de connexion réseau");
        }
    }
    
}
