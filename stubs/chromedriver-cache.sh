#!/usr/bin/env bash
# Stand-in for WebDriverManager's driver download, which can't reach its server here: places
# Debian's chromedriver (package chromium-driver) where WebDriverManager's cache finds the driver
# version that parser/Svenskaspel pins, under the folder of this machine's architecture (x86 or Arm).
set -e
arch=linux64; [ "$(uname -m)" = aarch64 ] && arch=linux-arm64
dir="${HOME}/.cache/selenium/chromedriver/$arch/124.0.6367.60"
mkdir -p "$dir"
ln -sf "$(command -v chromedriver)" "$dir/chromedriver"
