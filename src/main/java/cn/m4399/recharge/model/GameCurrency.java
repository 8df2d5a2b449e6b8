package cn.m4399.recharge.model;

/**
 * The game's currency, part of the pay settings.
 */
public class GameCurrency {
}
