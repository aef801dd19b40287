/*
 * Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib, IReporter): the reporter that
 * YandexMetrica.getReporter returns.
 */
package com.yandex.metrica;

public interface IReporter {

    void reportRevenue(Revenue revenue);
}
