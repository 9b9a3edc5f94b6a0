package com.smarthome.aoogee.app.model;

import com.smarthome.aoogee.app.model.abase.EntityBase;

/**
 * App版本查询结果
 */
public class EntityVersion extends EntityBase {
}
