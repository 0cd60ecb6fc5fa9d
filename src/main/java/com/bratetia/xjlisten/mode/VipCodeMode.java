package com.bratetia.xjlisten.mode;

/**
 * 兑换码开通的会员(/user/useVipCardByCDKey shop),字段同 BookTopBean;单独成类是为了 EventBus 按类型投递
 */
public class VipCodeMode extends BookTopBean {
}
