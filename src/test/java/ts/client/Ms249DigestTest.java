/*
 * Checks that ms249_java_client's getresultMs249 gives a 64-byte digest equal to its OneStep
 * digest, on seeded random data of 2 × 12800 + 100 bytes.
 */
package ts.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class Ms249DigestTest {
	@Test
	public void dataDigestedInPiecesGivesTheOneStepDigest(){
		byte[] data = new byte[2 * 12800 + 100];
		new Random(1).nextBytes(data);
		ms249_java_client ms249 = new ms249_java_client();
		byte[] digest = ms249.getresultMs249(data);
		assertEquals(64, digest.length);
		assertArrayEquals(ms249.OneStep(data), digest);
	}
}
