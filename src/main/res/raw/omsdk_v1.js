// Placeholder for the OM SDK service script that the ad SDK bundles as raw/omsdk_v1.
