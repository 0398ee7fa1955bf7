/*
 * Stand-in for the time-stamp (TSA) server that TsaClient talks to; the real server can't be had here.
 * It listens on 127.0.0.1 (port 7777 by default, or the one given) and speaks the client's raw HTTP:
 * a request (POST /tsa) gets one status byte, 0 when granted, and a DER TimeStampResp signed with a
 * key and self-signed time-stamping certificate made at start; a verify (POST /tsa?tsq_len=A&tsr_len=B...)
 * gets "y" when the reply was signed by this server and its message imprint equals the request's, else "n".
 */
package ts.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class TsaServerStub implements Runnable {
	private static final Pattern VERIFY = Pattern.compile("tsq_len=(\\d+)&tsr_len=(\\d+)");
	private final ServerSocket server;
	private final TimeStampTokenGenerator generator;
	private final SignerInformationVerifier verifier;
	private long serial = 0;

	public TsaServerStub(int port) throws Exception {
		// RandByte's nonce is 8 random bytes, not always a minimal DER INTEGER
		System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		KeyPair pair = keys.generateKeyPair();
		X500Name name = new X500Name("CN=TSA stand-in");
		Date now = new Date();
		X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now,
				new Date(now.getTime() + 365L * 86400000L), name, pair.getPublic())
				.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
		generator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pair.getPrivate(), cert),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		verifier = new JcaSimpleSignerInfoVerifierBuilder().build(cert);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				String requestLine = readLine(in);
				int length = 0;
				for (String header; !(header = readLine(in)).isEmpty();) {
					int colon = header.indexOf(':');
					if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
						length = Integer.parseInt(header.substring(colon + 1).trim());
					}
				}
				byte[] body = in.readNBytes(length);
				Matcher verify = VERIFY.matcher(requestLine);
				byte[] reply = verify.find()
						? verify(body, Integer.parseInt(verify.group(1)), Integer.parseInt(verify.group(2)))
						: stamp(body);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(reply);
				socket.getOutputStream().write(out.toByteArray());
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private byte[] stamp(byte[] body) throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			TimeStampToken token = generator.generate(new TimeStampRequest(body), BigInteger.valueOf(++serial), new Date());
			reply.write(0);
			reply.write(new TimeStampResp(new PKIStatusInfo(PKIStatus.granted), token.toCMSSignedData().toASN1Structure())
					.getEncoded(ASN1Encoding.DER));
		} catch (Exception e) {
			System.out.println("time-stamp request rejected: " + e);
			reply.write(1);
			reply.write(new TimeStampResp(new PKIStatusInfo(PKIStatus.rejection), null).getEncoded(ASN1Encoding.DER));
		}
		return reply.toByteArray();
	}

	private byte[] verify(byte[] body, int tsqLength, int tsrLength) {
		boolean valid;
		try {
			TimeStampRequest request = new TimeStampRequest(Arrays.copyOfRange(body, 0, tsqLength));
			TimeStampToken token = new TimeStampResponse(Arrays.copyOfRange(body, tsqLength, tsqLength + tsrLength))
					.getTimeStampToken();
			valid = token != null && token.isSignatureValid(verifier)
					&& token.getTimeStampInfo().getMessageImprintAlgOID().equals(request.getMessageImprintAlgOID())
					&& Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(), request.getMessageImprintDigest());
		} catch (Exception e) {
			System.out.println("time-stamp reply not verified: " + e);
			valid = false;
		}
		return (valid ? "y" : "n").getBytes(StandardCharsets.US_ASCII);
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	public static void main(String[] args) throws Exception {
		TsaServerStub stub = new TsaServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 7777);
		System.out.println("TSA stand-in listening on 127.0.0.1:" + stub.getPort());
		stub.run();
	}
}
