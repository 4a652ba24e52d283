/*
 * Callback reporting whether two-factor verification passed or failed, with one method for each
 * outcome.
 */
package com.symetia.ceibaii.listener;

/**
 * 双重认证结果
 */
public interface TwoFactoryListener {
    void certificationSuccess();

    void certificationFailed();
}
