/*
 * Runs TsaClient against an in-process TsaServerStub over loopback. The class shares one stub on a
 * free port. Each test requests a stamp with dofinal, parses the saved reply with Bouncy Castle to
 * check the imprint algorithm, digest and nonce, and then switches to type 2 so the server
 * verifies that reply. The test for main starts its own stub on port 7777 and captures standard
 * output to check what main prints.
 */
package ts.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ts.stub.TsaServerStub;

public class TsaClientServerTest {
	private static TsaServerStub server;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs the stub's accept loop on a daemon thread, so a stub that is left open cannot keep the
	 * JVM alive; close() ends the loop.
	 */
	private static TsaServerStub start(int port) throws Exception {
		TsaServerStub stub = new TsaServerStub(port);
		Thread thread = new Thread(stub);
		thread.setDaemon(true);
		thread.start();
		return stub;
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the OS choose a free port, which client() reads back through getPort.
		server = start(0);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	private TsaClient client(int arithflag, int randflag){
		TsaClient tsa = new TsaClient();
		tsa.setType("1");
		tsa.setArithflag(arithflag);
		tsa.setRandflag(randflag);
		tsa.setIp("127.0.0.1");
		tsa.setPort(server.getPort());
		// Each test gets its own temporary folder, so the saved ts.tsr never carries over from
		// another test.
		tsa.setTsrDir(folder.getRoot().getPath());
		return tsa;
	}

	private static TimeStampTokenInfo reply(TsaClient tsa) throws Exception {
		return new TimeStampResponse(tsa.getTsrData()).getTimeStampToken().getTimeStampInfo();
	}

	@Test
	public void requestsAndVerifiesSha1StampOfDataInMemory() throws Exception {
		byte[] data = "test data".getBytes();
		TsaClient tsa = client(2, 1);
		tsa.setData(data);
		assertTrue(tsa.dofinal());
		// The reply kept in memory must match, byte for byte, the ts.tsr file that dofinal wrote.
		assertArrayEquals(tsa.getTsrData(), Files.readAllBytes(new File(folder.getRoot(), "ts.tsr").toPath()));
		TimeStampTokenInfo info = reply(tsa);
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), info.getMessageImprintDigest());
		assertNotNull(info.getNonce());
		// The nonce in the reply must equal the nonce in the request bytes the client sent.
		assertEquals(new TimeStampRequest(tsa.getReqbyte()).getNonce(), info.getNonce());

		tsa.setType("2");
		assertTrue(tsa.dofinal());
		tsa.setData("changed data".getBytes());
		// Verification now fails because the changed data no longer hashes to the digest that was
		// stamped.
		assertFalse(tsa.dofinal());
	}

	@Test
	public void requestsMd5StampOfNamedFileWithoutNonce() throws Exception {
		File file = folder.newFile("data.txt");
		Files.write(file.toPath(), "file data".getBytes());
		TsaClient tsa = client(3, 0);
		tsa.setDataFile(file.getPath());
		assertTrue(tsa.dofinal());
		TimeStampTokenInfo info = reply(tsa);
		assertEquals(PKCSObjectIdentifiers.md5, info.getMessageImprintAlgOID());
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("file data".getBytes()), info.getMessageImprintDigest());
		// Randflag 0 sends the request without a nonce, so the token has none.
		assertNull(info.getNonce());
	}

	@Test
	public void requestsAndVerifiesMs249Stamp() throws Exception {
		byte[] data = "test data".getBytes();
		TsaClient tsa = client(1, 1);
		tsa.setData(data);
		assertTrue(tsa.dofinal());
		TimeStampTokenInfo info = reply(tsa);
		// A ms249 stamp carries this OID, and its digest must equal getresultMs249 of the same
		// data.
		assertEquals(new ASN1ObjectIdentifier("1.2.156.197.1.1000.7"), info.getMessageImprintAlgOID());
		assertArrayEquals(new ms249_java_client().getresultMs249(data), info.getMessageImprintDigest());

		tsa.setType("2");
		assertTrue(tsa.dofinal());
	}

	@Test
	public void mainRequestsAndVerifiesAgainstServerOnPort7777() throws Exception {
		TsaServerStub stub = start(7777);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 so the Chinese status messages can be matched. The finally
		// block restores System.out and closes the stub even when main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TsaClient.main(new String[0]);
		} finally {
			System.setOut(out);
			stub.close();
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("申请成功"));
		assertTrue(text, text.contains("验证成功"));
	}
}
