package com.ralledor.android56.service;

/** The GPS service MainActivity binds after an online login. */
public class BasicGPService extends GPService {
}
