package com.sc.arguide.base.model;

/**
 * Model层的标记接口：各模块的 *Contract.*Model 继承它，实现类须有无参构造函数（由ReflectUtil创建）。
 */
public interface BaseModel {
}
