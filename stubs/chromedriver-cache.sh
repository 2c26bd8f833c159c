#!/usr/bin/env bash
# Stand-in for WebDriverManager's driver download, which can't reach its server here: places
# Debian's chromedriver (package chromium-driver) where WebDriverManager's cache finds the driver
# version that parser/Svenskaspel pins.
set -e
dir="${HOME}/.cache/selenium/chromedriver/linux64/124.0.6367.60"
mkdir -p "$dir"
ln -sf "$(command -v chromedriver)" "$dir/chromedriver"
