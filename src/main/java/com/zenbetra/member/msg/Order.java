package com.zenbetra.member.msg;

/**
 * An order of fitness cards; no member is read yet.
 */
public class Order {
}
