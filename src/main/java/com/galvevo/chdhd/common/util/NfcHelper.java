/*
 * Reads, writes and clears a MIFARE Ultralight tag whose user pages, from page 4 on, hold one gbk
 * text record of five '#'-separated fields with '*' padding and a '%' terminator. openCardIO
 * connects the tag before readCardData, writeCardDate or cleanCardData are used, and closeCardIO
 * releases it; none of those three connect it themselves. writeCardDate builds the record,
 * stringToByte encodes it and reSizeByte pads it to whole 4-byte pages, while readCardData
 * rebuilds the text, strips padding and cuts it at the terminator. The getCard* parsers split that
 * text and return one field each.
 */
package com.galvevo.chdhd.common.util;

import android.nfc.tech.MifareUltralight;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NfcHelper {
	/**
	 * Used both for encoding in stringToByte and for decoding in readCardData, so a record is read
	 * back with the byte widths it was written with.
	 */
	private static final String CHARSET = "gbk";
	/**
	 * Exclusive page bound for cleanCardData, which zeroes pages 4 through 44.
	 */
	private static final int PAGE_SIZE = 45;
	/**
	 * A record must split into exactly this many '#'-separated parts for any getCard* parser to
	 * return a field.
	 */
	private static final int CARD_KINDS = 5;

	public NfcHelper() {

	}

	/**
	 * 打开卡标签
	 *
	 * @param muCard
	 * @return 请求结果
	 */
	public boolean openCardIO(MifareUltralight muCard) throws IOException {
		boolean result = false;
		if (muCard != null) {
			try {
				// A tag that is already connected is not reconnected and still gives true; an
				// exception from connect is printed and reported as false rather than thrown.
				if (!muCard.isConnected()) {
					muCard.connect();
				}
				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 关闭卡标签
	 *
	 * @param muCard
	 */
	public void closeCardIO(MifareUltralight muCard) {
		try {
			if (muCard != null) {
				muCard.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 读取卡数据，需要先调用openCardIO打开标签
	 *
	 * @param muCard
	 * @return 卡片数据，卡为空或读取出错时返回null
	 */
	public String readCardData(MifareUltralight muCard) {
		String dataString = "";
		ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
		int startpage = 4; // 读取区域开始页
		int endpage = 45; // 读取区域结束页
		if (muCard == null) {
			return null;
		}
		try {
			// Each readPages call returns four pages (16 bytes), so the loop steps by 4 and reads
			// at pages 4, 8, ... 44.
			for (int i = startpage; i < endpage; i = i + 4) {
				byte[] respByte = muCard.readPages(i); // 读取卡
				if (respByte != null) {
					// The bytes read so far are decoded together, so a two-byte gbk character split
					// across a 16-byte boundary decodes whole.
					String strPage = new String(respByte, CHARSET); // 读取到的数据
					dataBytes.write(respByte, 0, respByte.length);
					dataString = new String(dataBytes.toByteArray(), CHARSET);
					// Padding that writeCardDate added is removed from the whole text gathered so
					// far, after every chunk.
					if (dataString.contains("*")) { // 去除无效字符
						dataString = dataString.replace("*", "");
					}
					// Reading stops at the first chunk that decodes empty or holds the '%'
					// terminator, and the text is cut at its first '%'.
					if (CommonUtils.isEmpty(strPage) || strPage.contains("%")) {//结束读取
						if (dataString.contains("%")) { // 处理结束符号
							int iend = dataString.indexOf("%");
							dataString = dataString.substring(0, iend);
						}
						break;
					}

				} else {
					break;
				}
			}
		} catch (Exception e) {
			// Any read or decode error returns null rather than the text read so far.
			dataString = null;
			e.printStackTrace();
		}
		return dataString;
	}

	/**
	 * 写入卡数据，需要先调用openCardIO打开标签
	 *
	 * @param muCard
	 * @param cardType 卡种类型
	 * @param xjdId 学籍号
	 * @param xjdName 学生姓名
	 * @param xjdDm 药柜号
	 * @param qymc 区域名称
	 * @return 是否成功
	 */
	public boolean writeCardDate(MifareUltralight muCard, String cardType, String xjdId, String xjdName, String xjdDm, String qymc) {
		try {
			String dataString = "";
			// Every field is required; a null tag or any empty field returns false before a page
			// is written.
			if (muCard == null || CommonUtils.isEmpty(cardType) || CommonUtils.isEmpty(xjdId) || CommonUtils.isEmpty(xjdName) || CommonUtils.isEmpty(xjdDm) || CommonUtils.isEmpty(qymc)) {
				return false;
			}
			dataString = dataString + cardType; // 卡类型
			dataString = dataString + "#";
			dataString = dataString + xjdId; // 学籍号
			dataString = dataString + "#";
			// 前段补*到32字节
			byte[] byteName = stringToByte(dataString);
			// Pads the "type#id#" prefix with '*' to 32 gbk bytes, e.g. type "1" and an
			// 18-character ASCII id give 21 bytes and 11 asterisks; a prefix of 32 bytes or more
			// gets none.
			int nameLenth = byteName.length;
			for (int i = 0; i < 32 - nameLenth; i++){
				dataString = dataString + "*";
			}

			// Cut to 10 characters, which is up to 20 bytes for Chinese in gbk.
			dataString = dataString + (xjdName.length() > 10 ? xjdName.substring(0, 10) : xjdName); // 姓名
			dataString = dataString + "#";
			dataString = dataString + xjdDm; // 药柜号
			dataString = dataString + "#";
			// 补*到64字节
			byte[] byteQymc = stringToByte(dataString);
			int Qymclenth = byteQymc.length;
			for (int j = 0; j < 64 - Qymclenth; j++){
				dataString = dataString + "*";
			}

			// The region is cut to 8 characters, and the closing '%' is what readCardData and the
			// parsers rely on to find the end.
			dataString = dataString + (qymc.length() > 8 ? qymc.substring(0, 8) : qymc); // 区域名称
			dataString = dataString + "%";
			byte[] dataByte = stringToByte(dataString);
			// After padding the length is a multiple of 4, so the loop writes every byte as
			// consecutive pages from page 4; a failed write returns false and leaves pages already
			// written in place.
			dataByte = reSizeByte(dataByte);
			int datalength = dataByte.length;
			for (int i = 0; i < datalength / 4; i++) {
				byte[] requestCmd = Arrays.copyOfRange(dataByte, i * 4, (i + 1) * 4);
				try {
					muCard.writePage(4 + i, requestCmd);
				} catch (IOException ex) {
					ex.printStackTrace();
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 清块数据
	 *
	 * @param muCard
	 * @return 是否成功
	 */
	public boolean cleanCardData(MifareUltralight muCard) {
		byte[] akey = new byte[4];
		Arrays.fill(akey, (byte) 0x00);
		// 挨个页清除数据
		if (muCard != null) {
			try {
				// Four zero bytes go to each page; true only when every write succeeds, and the
				// first failure stops the loop.
				for (int i = 4; i < PAGE_SIZE; ++i) {
					muCard.writePage(i, akey);
				}
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns null for null input or an unsupported charset; in writeCardDate the later length
	 * access then throws and the outer catch returns false.
	 */
	private byte[] stringToByte(String exString) {
		byte[] datas = null;
		if (exString != null) {
			try {
				datas = exString.getBytes(CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return datas;

	}

	/**
	 * 变长补长处理
	 *
	 * @param brray
	 * @return
	 */
	public byte[] reSizeByte(byte[] brray) {
		byte[] olnewbyte = null;
		if (brray != null) {
			// Rounds up to the next multiple of 4 with zero bytes, e.g. 81 bytes become 84; input
			// already a multiple of 4 is returned as the same array.
			int length = brray.length % 4;
			olnewbyte = new byte[brray.length + 4 - length];
			Arrays.fill(olnewbyte, (byte) 0x00);

			if (length > 0) {
				for (int i = 0; i < brray.length; i++) {
					olnewbyte[i] = brray[i];
				}

			} else {
				olnewbyte = brray;
			}
		}
		return olnewbyte;
	}

	/**
	 * 解析结果
	 *
	 * @param dataString
	 * @return
	 */
	public String getCardType(String dataString) {

		String resultdata = "";
		try {
			if (!CommonUtils.isEmpty(dataString)){
				// All five parsers trim, drop every '%' and split on '#'. split discards trailing
				// empty strings, so a record whose last field is empty gives four parts and every
				// parser returns "".
				String dataString1 = dataString.trim().replaceAll("%", "");
				String[] data_array = dataString1.split("#");
				if (CARD_KINDS == data_array.length) {
					resultdata = data_array[0];
				}
			}

		} catch (Exception e) {
			resultdata = "";
			e.printStackTrace();
		}
		return resultdata;
	}

	// 数据解析
	public String getCardXjdId(String dataString) {

		String resultdata = "";
		try {
			if (!CommonUtils.isEmpty(dataString)){
				String dataString1 = dataString.trim().replaceAll("%", "");
				String[] data_array = dataString1.split("#");
				if (CARD_KINDS == data_array.length) {
					// Indexes follow writeCardDate's order: type, id, name, cabinet number,
					// region.
					resultdata = data_array[1];
				}
			}
		} catch (Exception e) {
			resultdata = "";
			e.printStackTrace();
		}
		return resultdata;
	}

	// 数据解析
	public String getCardXjdName(String dataString) {

		String resultdata = "";
		try {
			if (!CommonUtils.isEmpty(dataString)) {
				String dataString1 = dataString.trim().replaceAll("%", "");
				String[] data_array = dataString1.split("#");
				if (CARD_KINDS == data_array.length) {
					resultdata = data_array[2];
				}
			}

		} catch (Exception e) {
			resultdata = "";
			e.printStackTrace();
		}
		return resultdata;
	}

	// 数据解析
	public String getCardXjdDm(String dataString) {

		String resultdata = "";
		try {
			if (!CommonUtils.isEmpty(dataString)) {
				String dataString1 = dataString.trim().replaceAll("%", "");
				String[] data_array = dataString1.split("#");
				if (CARD_KINDS == data_array.length) {
					resultdata = data_array[3];
				}
			}

		} catch (Exception e) {
			resultdata = "";
			e.printStackTrace();
		}
		return resultdata;
	}

	// 数据解析
	public String getCardQymc(String dataString) {

		String resultdata = "";
		try {
			if (!CommonUtils.isEmpty(dataString)) {
				String dataString1 = dataString.trim().replaceAll("%", "");
				String[] data_array = dataString1.split("#");
				if (CARD_KINDS == data_array.length) {
					resultdata = data_array[4];
				}
			}

		} catch (Exception e) {
			resultdata = "";
			e.printStackTrace();
		}
		return resultdata;
	}
}
