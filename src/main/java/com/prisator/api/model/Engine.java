package com.prisator.api.model;

import com.prisator.entity.EngineDto;

/**
 * DeviceInfo "Engine" block; the keys (IsOn, Rpm, Speed, Mileage) are those of EngineDto.
 */
public class Engine extends EngineDto implements ModelAbstract {
}
