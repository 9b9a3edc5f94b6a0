package com.norteren.org.testbean;

/**
 * 萤石账号token查询结果
 */
public class IPCTokenGetBean extends EntityBase222 {
}
