/*
 * Decompresses GZIP data given as a hex string back into UTF-8 text; a separate sample method
 * prints a fixed passage and its first ten characters to standard output.
 */
package com.ew.commonlogsdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    public static void printSample(String[] args) throws IOException {
        String input = "在ACK集群中的机器运行Nginx服务器应用作为在线服务，与视频解码应用FFmpeg混部。其中，标识Nginx Pod的QoS等级为高优先级延迟敏感型LS（Latency Sensitive），标识FFmpeg Pod的QoS等级为低优先级BE（Best Effort）。本文将对比在不同混部配置下，Nginx应用表现的性能差异。" +
                "在ACK集群中的机器运行Nginx服务器应用作为在线服务，与视频解码应用FFmpeg混部。其中，标识Nginx Pod的QoS等级为高优先级延迟敏感型LS（Latency Sensitive），标识FFmpeg Pod的QoS等级为低优先级BE（Best Effort）。本文将对比在不同混部配置下，Nginx应用表现的性能差异。" +
                "在ACK集群中的机器运行Nginx服务器应用作为在线服务，与视频解码应用FFmpeg混部。其中，标识Nginx Pod的QoS等级为高优先级延迟敏感型LS（Latency Sensitive），标识FFmpeg Pod的QoS等级为低优先级BE（Best Effort）。本文将对比在不同混部配置下，Nginx应用表现的性能差异。" +
                "在ACK集群中的机器运行Nginx服务器应用作为在线服务，与视频解码应用FFmpeg混部。其中，标识Nginx Pod的QoS等级为高优先级延迟敏感型LS（Latency Sensitive），标识FFmpeg Pod的QoS等级为低优先级BE（Best Effort）。本文将对比在不同混部配置下，Nginx应用表现的性能差异。" +
                "在ACK集群中的机器运行Nginx服务器应用作为在线服务，与视频解码应用FFmpeg混部。其中，标识Nginx Pod的QoS等级为高优先级延迟敏感型LS（Latency Sensitive），标识FFmpeg Pod的QoS等级为低优先级BE（Best Effort）。本文将对比在不同混部配置下，Nginx应用表现的性能差异。";
        System.out.println(input);
        String string = input.substring(0, 10);

        System.out.println(string);
    }

    /**
     * 解压（输入为十六进制字符串）
     * @throws IOException
     */
    public static String decompressString(String compressedStr) throws IOException {
        // Null and empty input are returned unchanged rather than decompressed.
        if (null == compressedStr || "".equals(compressedStr)) {
            return compressedStr;
        }  //bytes转换
        // HexUtils.toBytes turns the hex characters into the compressed bytes.
        byte[] compressed = HexUtils.toBytes(compressedStr.toCharArray());
        String ret = null;
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream zin = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(compressed);
            // Constructing GZIPInputStream reads the header, so input that is not GZIP fails here
            // with an IOException that reaches the caller.
            zin = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((offset = zin.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            // Decodes only after all bytes are collected, so multi-byte UTF-8 characters split
            // across chunks still decode correctly.
            ret = out.toString("UTF-8");
        } finally{
        	if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        	if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        	if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        return ret;
    }
}
