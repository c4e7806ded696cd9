package cn.jalterex.cloudconnect.belrazo.bean;

//im对定义
public class BelrazoImItem {
}
