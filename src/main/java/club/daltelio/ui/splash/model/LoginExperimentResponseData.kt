/*
 * Response root wrapping the experiment switches under the capitalized property ExperimentConfig.
 */
package club.daltelio.ui.splash.model

import club.daltelio.baselibrary.model.NoProguard

data class LoginExperimentResponseData(var ExperimentConfig:ExperimentConfig):NoProguard
