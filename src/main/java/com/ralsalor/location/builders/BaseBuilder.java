/*
 * Abstract base adding nothing to ConfigBuilder; AccuracyBuilder extends it.
 */
package com.ralsalor.location.builders;

import com.ralsalor.location.common.ConfigBuilder;

public abstract class BaseBuilder extends ConfigBuilder {

}
