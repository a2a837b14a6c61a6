/*
 * Mutable holder for push-notification data about one order and one customer device: who delivers
 * it, the message pushed, the push service's client and app ids, and device bookkeeping times.
 * Every field is a String with a plain getter and setter and no validation, so callers fill in
 * only what an operation needs and the rest stay null. The class does not implement Serializable,
 * so writing an instance with Java object serialization throws NotSerializableException.
 */
package com.galvevo.chdhd_App_interface.pushClientEquipment;

public class PushClientEquipmentFormBean {
	//业务编号
	private String bussiness_code;
	//订单编号
	private String order_id;
	//取送货人的id
	private String employee_id;
	//取送货人的昵称
	private String employee_name;
	//取送货人的电话
	private String employee_phone;
	//推送的内容
	private String push_message;
	//顾客手机串号
	private String m_equ_id;
	//顾客手机号
	private String m_user_phone;
	//个推返回的推送id
	private String m_client_id;
	//个推给的应用id
	private String m_app_id;
	//保存该信息的时间
	private String m_create_time;
	//修改该信息的时间
	private String m_update_time;
	//手机标识1:ios 0：android
	private String m_equipment_flag;
	//操作标识1：logout 2：update
	private String flag;
	public String getBussiness_code() {
		return bussiness_code;
	}
	public void setBussiness_code(String bussiness_code) {
		this.bussiness_code = bussiness_code;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getEmployee_id() {
		return employee_id;
	}
	public void setEmployee_id(String employee_id) {
		this.employee_id = employee_id;
	}
	public String getEmployee_name() {
		return employee_name;
	}
	public void setEmployee_name(String employee_name) {
		this.employee_name = employee_name;
	}
	public String getEmployee_phone() {
		return employee_phone;
	}
	public void setEmployee_phone(String employee_phone) {
		this.employee_phone = employee_phone;
	}
	public String getPush_message() {
		return push_message;
	}
	public void setPush_message(String push_message) {
		this.push_message = push_message;
	}
	public String getM_equ_id() {
		return m_equ_id;
	}
	public void setM_equ_id(String m_equ_id) {
		this.m_equ_id = m_equ_id;
	}
	public String getM_user_phone() {
		return m_user_phone;
	}
	public void setM_user_phone(String m_user_phone) {
		this.m_user_phone = m_user_phone;
	}
	public String getM_client_id() {
		return m_client_id;
	}
	public void setM_client_id(String m_client_id) {
		this.m_client_id = m_client_id;
	}
	public String getM_app_id() {
		return m_app_id;
	}
	public void setM_app_id(String m_app_id) {
		this.m_app_id = m_app_id;
	}
	/**
	 * The create and update times are free text. Nothing here enforces a format, so comparing or
	 * sorting them depends entirely on the format the writer used.
	 */
	public String getM_create_time() {
		return m_create_time;
	}
	public void setM_create_time(String m_create_time) {
		this.m_create_time = m_create_time;
	}
	public String getM_update_time() {
		return m_update_time;
	}
	public void setM_update_time(String m_update_time) {
		this.m_update_time = m_update_time;
	}
	/**
	 * Returns the raw device flag string. The field comment names "1" and "0", but any other
	 * string, or null, passes through unchecked, so callers compare it as text.
	 */
	public String getM_equipment_flag() {
		return m_equipment_flag;
	}
	public void setM_equipment_flag(String m_equipment_flag) {
		this.m_equipment_flag = m_equipment_flag;
	}
	/**
	 * Returns the operation flag as set, with no check. A caller testing for logout or update must
	 * compare it as the strings "1" or "2", not as numbers.
	 */
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	
	
	
}
