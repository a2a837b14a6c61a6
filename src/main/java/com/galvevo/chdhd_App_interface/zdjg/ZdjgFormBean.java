/*
 * One station's codes, coordinates, opening hours and address, all as strings, so callers parse
 * coordinates and times; csdm can only be set, the rest only read.
 */
package com.galvevo.chdhd_App_interface.zdjg;

/**
 * 站点信息
 */
public class ZdjgFormBean {

	// 城市代码
	private String csdm;

	// 站点代码
	private String zddm;

	// 站点纬度
	private String zdwd;

	// 站点经度
	private String zdjd;

	// 营业开始时间
	private String kssj;

	// 营业结束时间
	private String jssj;

	// 站点地址
	private String zddz;

	public void setCsdm(String csdm) {
		this.csdm = csdm;
	}

	public String getZddm() {
		return zddm;
	}

	public String getZdwd() {
		return zdwd;
	}

	public String getZdjd() {
		return zdjd;
	}

	public String getKssj() {
		return kssj;
	}

	public String getJssj() {
		return jssj;
	}

	public String getZddz() {
		return zddz;
	}
}
