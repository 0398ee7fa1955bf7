/*
 * Checks the exception messages that TsaClient.dofinal throws when a setting is missing or out of
 * range, and the one SaveTsrFile throws for a missing folder. Each case starts from the complete
 * settings of client() and breaks exactly one of them.
 */
package ts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Test;

public class TsaClientErrorTest {
	private static TsaClient client(){
		TsaClient tsa = new TsaClient();
		tsa.setArithflag(2);
		tsa.setData("test data".getBytes());
		tsa.setIp("127.0.0.1");
		tsa.setPort(7777);
		return tsa;
	}

	private static void assertFails(TsaClient tsa, String message){
		assertEquals(message, assertThrows(Exception.class, tsa::dofinal).getMessage());
	}

	@Test
	public void requestNeedsDataAndAKnownAlgorithm(){
		TsaClient tsa = client();
		tsa.setData(null);
		assertFails(tsa, "获取不到原文数据");
		tsa = client();
		// Arithflag 4 is rejected; the server tests use only 1, 2 and 3.
		tsa.setArithflag(4);
		assertFails(tsa, "算法设置错误");
	}

	@Test
	public void requestNeedsServerAndKnownType(){
		TsaClient tsa = client();
		// An ip of "0" is reported the same way as a port of 0.
		tsa.setIp("0");
		assertFails(tsa, "未设置服务器ip、端口");
		tsa = client();
		tsa.setPort(0);
		assertFails(tsa, "未设置服务器ip、端口");
		tsa = client();
		tsa.setType("3");
		assertFails(tsa, "类型输入错误");
		// Type 2 is a verify, and it fails here because this client has no stored reply to verify.
		tsa.setType("2");
		assertFails(tsa, "未设置待验证时间戳数据");
	}

	@Test
	public void replyIsNotSavedIntoAMissingFolder(){
		String dir = new File("target", "no-such-folder").getPath();
		Exception e = assertThrows(Exception.class, () -> new SaveTsrFile().SavaTsrFile(dir, "ts.tsr", new byte[1]));
		assertEquals("响应文件路径不存在", e.getMessage());
	}
}
