/*
 * A response that carries only a status and a code, both set through the base class's setters.
 */
package com.priretec.aon.messaging.entity;

public class GenericMsgResp extends BaseMsgResp {

	public GenericMsgResp() {}

	public GenericMsgResp(String status, String code) {
		this.setCode(code);
		this.setStatus(status);
	}
}
