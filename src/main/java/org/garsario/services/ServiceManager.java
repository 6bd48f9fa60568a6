package org.garsario.services;

/**
 * Access to the phone's system services; MediaStream only keeps an instance of it.
 */
public class ServiceManager {
}
