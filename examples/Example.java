import com.torvolio.pmcrypto.crypto.PmCrypto;
import com.torvolio.pmcrypto.key.Key;
import com.torvolio.pmcrypto.models.DecryptSignedVerify;

/** Makes a key, encrypts and signs the text given on the command line, decrypts and verifies it. */
public class Example {
    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? String.join(" ", args) : "Hello, OpenPGP";
        PmCrypto pm = new PmCrypto();
        String privateKey = pm.generateKey("Example", "example@example.com", "passphrase", "rsa", 2048);
        String publicKey = Key.publicKey(privateKey);
        String armored = pm.encryptMessage(text, publicKey, privateKey, "passphrase", false);
        DecryptSignedVerify result = pm.decryptMessageVerify(armored, privateKey, publicKey, "passphrase", 0);
        System.out.println(armored);
        System.out.println("text: " + result.getPlaintext());
        System.out.println("verify: " + result.getVerify());
    }
}
