package com.cyratix.taoguo.bean;

/** Posted once today's sign-in has succeeded. */
public class SignToday {
}
