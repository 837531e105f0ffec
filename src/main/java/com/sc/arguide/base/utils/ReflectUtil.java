/*
 * Creates instances of a class's generic type arguments by reflection.
 */
package com.sc.arguide.base.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 反射工具
 */
public class ReflectUtil {

    /**
     * 创建o的父类的第i个泛型参数的实例（该类须有无参构造函数）
     *
     * @param o 例如 LoginActivity extends BaseMvpActivity&lt;LoginPresenterImpl, LoginModelImpl&gt;
     * @param i 0 为 LoginPresenterImpl，1 为 LoginModelImpl
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        // Looks only at the direct superclass, so o must extend a parameterized class and argument
        // i must be a plain class, or a cast here throws ClassCastException.
        Type type = ((ParameterizedType) o.getClass().getGenericSuperclass()).getActualTypeArguments()[i];
        try {
            // A missing or private no-arg constructor, or an exception inside it, surfaces as
            // IllegalStateException.
            return ((Class<T>) type).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建 " + type, e);
        }
    }
}
