package com.galvevo.chdhd_App_interface.order;

import java.io.Serializable;
import java.util.List;

/**
 * 订单数据
 * 
 */
public class OrderFormBean implements Serializable
{
	/**
	 * Only ydid has an accessor, so any binder that relies on getters or setters reads or fills no
	 * other field of this bean.
	 */
	private static final long serialVersionUID = 1L;
	
	//物品重量
	private String wpzl;
	//款式
	private String clid;
	//运动标记
	private String ydid;
	//尺寸名称
	private String cp;
	//物品总价
	private String wpzj;
	//单件重量
	private String djzl;
	//单件价格
	private String djjg;
	//“按重计价/按件计价”的标志0为：按重计价 1：为按件计价
	private String jfbj;
	//重量小计
	private String zlxj;
	//件数小计
	private String jgxj;
	//交费状态代码 1已结算 0未结算 99退货
	private String jfztdm;
	//交费状态描述
	private String jfztmc;
	//收货人员
	private String shry;
	//收货人员电话
	private String shrydh;
	//结算方式代码
	private String jsfsdm;
	//结算方式描述
	private String jsfsmc;
	//操作人 
	private String xgry;
	//下单人
	private String xdryid;
	//下单时间
	private String xdsj;
	//流水号
	private String lsh;
	private String spdm;
	private String spmc;
	private String spjs;
	//商品名称
	private String sjname;
	//商家id
	private String sjid;
	/**
	 * Unlike the other fields here, this one uses snake case, so a binder keyed by name must send
	 * exactly "order_id".
	 */
	private String order_id;
	//按每件处理费列表
	private List<OrderFormBean> orderFormBeans;
	
	private String azjfzl;
	//类型代码
	private String lxdm;
	//类型名称
	private String lxmc;
	
	private String user_id;
	private String user_name;
	
	/**
	 * This is the only public accessor; every other field is private with no getter or setter.
	 */
	public String getYdid() {
		return ydid;
	}
	
	
}
