package com.smarthome.aoogee.app.model;

import com.smarthome.aoogee.app.model.abase.EntityBase;

/**
 * 七牛上传token查询结果
 */
public class EntityQiNiuToken extends EntityBase {
}
