package com.prisator.api.model;

public class CaRMaCase implements ModelAbstract {
}
